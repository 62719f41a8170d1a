package com.pelvivio.commonmodules.biz.network.data

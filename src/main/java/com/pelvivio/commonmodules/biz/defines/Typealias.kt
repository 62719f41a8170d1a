package com.pelvivio.commonmodules.biz.defines

/*
 * Takes every default from IActiveUserForNetwork and overrides none of them.
 */
package com.pelvivio.link.biz.user.model

class DefaultActiveUserForNetwork : IActiveUserForNetwork

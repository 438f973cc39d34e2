/*
 * Package-private abstract base linking the config services to BaseHelper.
 */
package com.galnelin.download.config;

import com.galnelin.download.base.BaseHelper;

abstract class BaseService extends BaseHelper {

    public BaseService() {
    }
}

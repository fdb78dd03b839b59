package com.syrerio.vgtv.fin.common.bean.json;

import com.syrerio.vgtv.fin.tv.bean.JsonNavItemInfo;

/**
 * A navigation entry of JsonNavGroupBean: the same node as JsonNavItemInfo.
 */
public class JsonNavBean extends JsonNavItemInfo {
}

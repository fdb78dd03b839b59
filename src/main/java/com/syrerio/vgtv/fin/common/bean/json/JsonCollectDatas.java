package com.syrerio.vgtv.fin.common.bean.json;

/**
 * Entry of a favourites reply. VogueDetailsBaseActivity only names it in an empty method, so it
 * holds nothing yet.
 */
public class JsonCollectDatas {
}

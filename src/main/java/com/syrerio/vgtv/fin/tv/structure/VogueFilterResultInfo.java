/*
 * Declares no members and serves only as the element type of VogueFilterInfo's result list.
 */
package com.syrerio.vgtv.fin.tv.structure;

public class VogueFilterResultInfo {
}

package com.privolin.entity

/**
 * Every field is a non-null String with no default, so each of the thirteen texts must be supplied
 * when an instance is built.
 */
data class SuperConfigWa(
    val waTitle: String,  //标题
    val waLoading: String, //加载标题
    val waSubTips1: String, //子标题
    val waSubTips2: String, //子集标题
    val waSubTips3: String, //子集标题
    val waSubTips4: String, //子集标题
    val waSubTips5: String, //子集标题
    val waBtn: String, //按钮
    val waBtnTips: String, //提示
    val waItemBtn: String, //条目按钮
    val waItemTips: String, //条目提示
    val waItemTips2: String,
    val success: String,
)

package cn.renvalio.lib.oss.unity

/** An entry of BucketInfo.bs; the client reads none of its fields. */
class BsItem

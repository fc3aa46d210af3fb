/*
 * Wraps fastjson parsing into either one bean or a list of beans of the given class. It returns
 * null without calling the parser when the input is null or empty.
 */
package com.belrozo.yuanpei.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 将JSON字符串转换成实体bean
 *
 */

public class JsonUtils
{

    public static final <T> T fromJson( String s, Class<T> cls )
    {
        if ( TextUtils.isEmpty( s ) )
        {
            return null;
        }
        return JSON.parseObject( s, cls );
    }

    public static final <T> List<T> fromJsonArray( String s, Class<T> cls )
    {
        if ( TextUtils.isEmpty( s ) )
        {
            // Callers must check for null, because empty input gives null here, not an empty list.
            return null;
        }
        return JSON.parseArray( s, cls );
    }
}

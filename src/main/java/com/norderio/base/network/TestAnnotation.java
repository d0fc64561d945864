/*
 * Sample entity carrying request-parameter annotation settings, with two fixed string fields.
 */
package com.norderio.base.network;

/**
 *
 * 带网络请求参数注解的示例实体
 */

@NorderioNetWorkParameter(
        multipart = true, method = "get", host = ""
)
public class TestAnnotation implements UrlDeclaredEntity {
    String name = "testName";
    String value = "testValue";



}

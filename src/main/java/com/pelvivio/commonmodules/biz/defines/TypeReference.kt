package com.pelvivio.commonmodules.biz.defines

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * A subclass keeps its type argument readable at runtime as superType (Kodein 7 keeps its own TypeReference internal);
 * org.kodein.type.typeToken(superType) turns it into a DI type token.
 */
abstract class TypeReference<T> {
    val superType: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
}

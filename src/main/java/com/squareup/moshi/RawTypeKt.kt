package com.squareup.moshi

import java.lang.reflect.Type

/**
 * Delegates to Types.getRawType, so a parameterized type such as List<String> yields
 * List::class.java.
 */
fun Type.rawType(): Class<*> = Types.getRawType(this)

package com.velrotor.reader.base.authenticate

/** The server refused access; the message is shown to the user, an empty one asks for login. */
class AuthenticationException(message: String?) : Exception(message)

package com.day.j2ee.servletengine;

/**
 * This class is used to indicate a BadRequest (HTTPStatus 400)
 */
class BadRequestException extends Exception {

    /**
     * The reason is kept as the exception message.
     */
    public BadRequestException(String reason) {
        super(reason);
    }
}

package com.huawei.hvi.ability.component.log.exception;

/**
 * Message Provider.
 */
public interface IMessageProvider {

    /**
     * Get the description of the message.
     *
     * @return message description
     */
    String getMessage();
}

package com.huawei.hvi.ability.component.http.accessor;

/**
 * What flow control needs to know about a finished request: the interface called and its http
 * status code as text.
 */
public class InnerEvent {
    private final String interfaceName;

    private final String httpCode;

    public InnerEvent(String interfaceName, String httpCode) {
        this.interfaceName = interfaceName;
        this.httpCode = httpCode;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public String getHttpCode() {
        return httpCode;
    }
}

// Replacement for NoHttp's request methods (the two that are used).
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET,
    POST
}

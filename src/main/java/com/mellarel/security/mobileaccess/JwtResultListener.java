package com.mellarel.security.mobileaccess;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Receives a cloud authentication token (JWT) or why none was had.
 */
public interface JwtResultListener {
    void onJwtResult(Jwt result, AuthenticationTokenError error);
}

/* Stand-in for the test client's form sign-in, which can't be had here: the application server's
   security is not here, so no request needs a sign-in first (false: go on). */
package com.ibm.etools.utc;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class LoginHelper {
    private LoginHelper() {
    }

    /** True when the request was sent to the sign-in page instead. */
    public static boolean performUTCFormLoginIfNecessary(HttpServletRequest request, HttpServletResponse response,
            ServletContext context) {
        return false;
    }
}

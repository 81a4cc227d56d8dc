package com.solsatra.signin;

/**
 * Part of the sign-in stand-in (no sign-in service is in the tree): names a sign-in failure's
 * codes for SignInFailureReason.toString.
 */
final class ExitDialogHolder {
    private static final String[] serviceErrors = {
        "SUCCESS", "SERVICE_MISSING", "SERVICE_VERSION_UPDATE_REQUIRED", "SERVICE_DISABLED",
        "SIGN_IN_REQUIRED", "INVALID_ACCOUNT", "RESOLUTION_REQUIRED", "NETWORK_ERROR",
        "INTERNAL_ERROR", "SERVICE_INVALID", "DEVELOPER_ERROR", "LICENSE_CHECK_FAILED"
    };

    static String serviceErrorToString(int code) {
        if (code >= 0 && code < serviceErrors.length) {
            return serviceErrors[code];
        }
        return "Unknown service error " + code;
    }

    static String activityResultToString(int code) {
        switch (code) {
            case -1:
                return "RESULT_OK";
            case 0:
                return "RESULT_CANCELED";
            default:
                return "Unknown activity result " + code;
        }
    }
}

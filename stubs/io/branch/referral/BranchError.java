// Stand-in for Branch's link service (io.branch.sdk.android): the error type of its listeners. The
// stand-in makes links and sessions on this machine, so it never reports one.
package io.branch.referral;

public class BranchError {
    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

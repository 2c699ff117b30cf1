package com.day.j2ee.deploy;

/**
 * The servlet container deployer runtime.
 */
public abstract class DeployerRuntime {

    /**
     * The runtime interface
     */
    private static DeployerRuntime runtime;

    /**
     * Return the deployer runtime
     */
    public static DeployerRuntime getRuntime() {
        // Null until setRuntime has been called with a non-null value.
        return runtime;
    }

    /**
     * Set the deployer runtime. This should be done by the container runtime.
     * <p>
     * The first invocation of this method actually sets the runtime, subsequent
     * invocations are ignored.
     */
    public static void setRuntime(DeployerRuntime runtime) {
        // Only the first non-null value sticks; while the field is still null, a call with null
        // leaves it null and a later call can still set it.
        if (DeployerRuntime.runtime == null) {
            DeployerRuntime.runtime = runtime;
        }
    }

    /**
     * Checks the authentication of the given user.
     *
     * @param  userName    The user name
     * @param  password    The password for the user
     * @exception LoginException if authentication failes
     */
    public abstract void authenticate(String userName, char[] password)
        throws LoginException;

    /**
     * Return whether the given user is in the given role.
     *
     * @param  userName    The user name
     * @param  role        The role to test
     * @return <code>true</code> if the user belongs to the role;
     * <code>false</code> otherwise
     */
    public abstract boolean isUserInRole(String userName, String role);

    /**
     * Changes the password of the given user.
     *
     * @param  userName    The user name
     * @param  oldPassword The old password for the user
     * @param  newPassword The new password for the user
     * @exception LoginException if authentication failes or the change is otherwise
     * prohibited or fails
     */
    public abstract void changePassword(String userName, char[] oldPassword,
                                        char[] newPassword)
        throws LoginException;

    /**
     * Return the number of servlet containers.
     */
    public abstract int getContainers();

    /**
     * Return the servlet container with the given index.
     *
     * @param  index       The container index
     */
    public abstract ServletContainer getContainer(int index);

}

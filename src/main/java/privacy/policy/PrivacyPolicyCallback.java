/*
 * Host hooks for the consent bar: agree, refuse, and supply the policy info.
 */
package privacy.policy;

public interface PrivacyPolicyCallback {
    void onAgree();

    void onRefuse();

    PrivacyPolicyInfo getInfo();
}

/*
 * Launch screen with no code of its own; all behaviour comes from WelcomeBaseActivity.
 */
package cn.tellanor.client.activities;

public class WelcomeActivity extends WelcomeBaseActivity {
}

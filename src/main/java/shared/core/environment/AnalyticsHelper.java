/*
 * The app configuration's analytics helper, handed to activities by HaikuActivity.getAnalyticsHelper.
 * No caller records anything through it, so it has no members.
 */
package shared.core.environment;

public class AnalyticsHelper {
}

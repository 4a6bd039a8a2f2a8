/*
 * The OAuth2 sign-in settings of an environment whose login is OAuth2 (LOGIN.AUTH_TYPE): the
 * authorization page under the environment's address, and the client ID and redirect URI from its
 * custom settings (LOGIN.OAUTH_CLIENT_ID, LOGIN.OAUTH_REDIRECT_URI). authorizationUrl builds the
 * page's address for a code grant, with a presented factor (an encrypted badge) when there is one.
 */
package shared.core.auth.oauth;

import android.net.Uri;

import app.config.Environment;

import java.io.Serializable;

public class OAuthConfiguration implements Serializable {
    private final String authorizationEndpoint;
    private final String clientId;
    private final String redirectUri;

    public OAuthConfiguration(String authorizationEndpoint, String clientId, String redirectUri) {
        this.authorizationEndpoint = authorizationEndpoint;
        this.clientId = clientId;
        this.redirectUri = redirectUri;
    }

    public static OAuthConfiguration fromEnvironment(Environment environment) {
        return new OAuthConfiguration(environment.getUrl() + "oauth2/authorize",
                environment.getCustomSettings().get("LOGIN.OAUTH_CLIENT_ID"),
                environment.getCustomSettings().get("LOGIN.OAUTH_REDIRECT_URI"));
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    /** The authorization page; a null challenge asks for the user's credentials on the page. */
    public String authorizationUrl(String challenge, String challengeType) {
        Uri.Builder builder = Uri.parse(authorizationEndpoint).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", redirectUri);
        if (challenge != null) {
            builder.appendQueryParameter("challenge", challenge)
                    .appendQueryParameter("challenge_type", challengeType);
        }
        return builder.build().toString();
    }
}

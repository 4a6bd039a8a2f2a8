/*
 * The login screen of an environment that signs in with OAuth2: the environment's authorization
 * page in a web view. When the page redirects to the configured redirect URI, the authorization
 * code it carries goes to the login activity (CredentialProviderDelegate) as the credential's
 * token; a redirect with an error shows the page's error text. loginWithChallenge reloads the page
 * with a presented factor (an encrypted badge scan) in place of typed credentials.
 */
package com.brivitra.login.oauth2;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.login.CredentialProviderDelegate;
import com.brivitra.login.LoginCredential;

import shared.core.auth.oauth.OAuthConfiguration;

public class OAuth2LoginFragment extends Fragment {
    private static final String ARG_CONFIGURATION = "OAuthConfiguration";

    private WebView webView;

    public static OAuth2LoginFragment newInstance(OAuthConfiguration configuration) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_CONFIGURATION, configuration);
        OAuth2LoginFragment fragment = new OAuth2LoginFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private OAuthConfiguration getConfiguration() {
        return (OAuthConfiguration) getArguments().getSerializable(ARG_CONFIGURATION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return onRedirect(request.getUrl());
            }
        });
        webView.loadUrl(getConfiguration().authorizationUrl(null, null));
        return webView;
    }

    /** Signs in with a presented factor: the encrypted value and the factor's type. */
    public void loginWithChallenge(String challenge, String challengeType) {
        if (webView != null) {
            webView.loadUrl(getConfiguration().authorizationUrl(challenge, challengeType));
        }
    }

    private boolean onRedirect(Uri uri) {
        String redirectUri = getConfiguration().getRedirectUri();
        if (redirectUri == null || !uri.toString().startsWith(redirectUri)) {
            return false;
        }
        String code = uri.getQueryParameter("code");
        if (code != null) {
            ((CredentialProviderDelegate) getActivity()).startLogin(LoginCredential.fromToken(null, code));
        } else if (uri.getQueryParameter("error_description") != null || uri.getQueryParameter("error") != null) {
            String error = uri.getQueryParameter("error_description");
            Toast.makeText(getActivity(), error != null ? error : uri.getQueryParameter("error"), Toast.LENGTH_LONG).show();
        }
        return true;
    }
}

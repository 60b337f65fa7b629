/*
 * Robolectric tests of app start-up and of the WebArticle screen. The first test follows the
 * launcher intent to HomeActivity and its quiz button to the empty exam list. The others open
 * WebArticle with a chosen url and check what its web view loads, its progress dialog, its title
 * and where back leads.
 */
package com.nortazo;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.nortazo.currentaffairs.R;
import com.nortazo.db.DatabaseManager;
import com.nortazo.tab.VocabExamActivity;
import com.nortazo.tab.WebArticle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensHomeThenQuizList() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof NortazoApplication);
        // This passes only because the manifest's application class ran its onCreate before the
        // test body.
        assertNotNull(DatabaseManager.getInstance());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.nortazo.currentaffairs");
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        home.findViewById(R.id.btn_quiz).performClick();
        Intent quiz = shadowOf(home).getNextStartedActivity();
        assertEquals(VocabExamActivity.class.getName(), quiz.getComponent().getClassName());
        VocabExamActivity list = Robolectric.buildActivity(VocabExamActivity.class, quiz).setup().get();
        // A fresh test database has no exams, so the list shows its empty message.
        assertEquals(View.VISIBLE, list.findViewById(R.id.norecord).getVisibility());
    }

    private WebArticle openArticle(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebArticle.class)
                .putExtra("url", url).putExtra("info_title", "Commerce_12th").putExtra("activity", "gcm");
        return Robolectric.buildActivity(WebArticle.class, intent).setup().get();
    }

    @Test
    public void webArticleLoadsPdfThroughViewerAndGcmBackOpensHome() {
        WebArticle article = openArticle("http://localhost/a.pdf");
        WebView webView = (WebView) article.findViewById(R.id.webViewOmr);
        // A url ending in .pdf is wrapped in a document viewer url, with the original url-encoded
        // as a parameter.
        assertEquals("https://docs.google.com/viewer?embedded=true&url=http%3A%2F%2Flocalhost%2Fa.pdf", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Commerce 12th", ((TextView) article.findViewById(R.id.center_text2)).getText().toString());

        // The progress dialog stays open until the web view client reports that the page has
        // finished.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://localhost/a.pdf");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        article.onBackPressed();
        Intent home = shadowOf(article).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Back from a gcm start opens HomeActivity with position 0 and finishes the article.
        assertEquals(0, home.getIntExtra("position", -1));
        assertTrue(article.isFinishing());
    }

    @Test
    public void webArticleLoadsPlainUrlAsItIs() {
        WebArticle article = openArticle("http://localhost/page.html");
        // Any other url is loaded as given.
        assertEquals("http://localhost/page.html", shadowOf((WebView) article.findViewById(R.id.webViewOmr)).getLastLoadedUrl());
    }
}

/*
 * Extends the support SDK's SupportActivity to hide its contact-us entry points: the contact-us
 * view in article search results and the contact menu item. startWithArticles opens the screen in
 * articles mode for the given category ids.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.rallerex.vyprvpn.app.R;

public class SupportActivity extends com.zendesk.sdk.support.SupportActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The view exists only once its fragment is shown, so it is looked up again on every
    // back-stack change and may be null.
    getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
      @Override
      public void onBackStackChanged() {
        View searchBox = findViewById(R.id.articles_search_results_list_fragment_contact_us);
        if(searchBox != null){
          //hide the contact us view
          searchBox.setVisibility(View.GONE);
        }
      }
    });
  }

  public static void startWithArticles(Context parentActivity, String... categoryIds) {
    Intent intent = new Intent(parentActivity, SupportActivity.class);
    // Passes the articles start configuration, with the category ids stored under the key that
    // configuration provides.
    intent.putExtra("startup_config", StartConfiguration.ARTICLES);
    intent.putExtra(StartConfiguration.ARTICLES.getExtraDataKey(), categoryIds);
    parentActivity.startActivity(intent);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The parent builds the menu first; the contact item is then hidden and the parent's result
    // returned.
    boolean superCallReturn = super.onCreateOptionsMenu(menu);
    MenuItem contactUsIcon = menu.findItem(R.id.activity_support_menu_contact);
    if(contactUsIcon != null){
      //hide the menu icon
      contactUsIcon.setVisible(false);
    }
    return superCallReturn;
  }
}

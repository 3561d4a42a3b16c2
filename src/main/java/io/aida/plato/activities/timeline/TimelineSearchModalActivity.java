/*
 * Modal screen that hosts a TimelineFragment filtered by a feature id and a hashtag taken from the
 * launching intent. onCreate reads both extras, puts the fragment in the fragment container and
 * then sets up the modal, whose title is the hashtag. Resume is passed on to the fragment, and
 * closing finishes with a fade-in and top-to-bottom exit animation.
 */
package io.aida.plato.activities.timeline;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;

import io.aida.plato.activities.navigation.BaseModalActivity;
import io.aida.plato.components.base.BaseFragment;
import io.aida.plato.helpers.BundleUtils;

public final class TimelineSearchModalActivity extends BaseModalActivity {
   private BaseFragment searchFragment;
   private String featureId;
   private String hashtag;

   /**
    * The arguments combine the modal's feature info with both extras. Absent extras are stored as
    * null strings.
    */
   private final BaseFragment createSearchFragment() {
      TimelineFragment filterFragment = new TimelineFragment();
      Bundle args = new Bundle();
      BundleUtils.putFeatureInfo(args, this.getFeatureInfo());
      args.putString("feature_id", this.featureId);
      args.putString("hashtag", this.hashtag);
      filterFragment.setArguments(args);
      return filterFragment;
   }

   @Override
   protected int getLayoutId() {
      return R.layout.feature_modal;
   }

   @Override
   protected void setupContent() {
      this.showContent();
   }

   @Override
   public void setupViews() {
   }

   @Override
   protected void closeModal() {
      this.finish();
      // Calling overridePendingTransition right after finish selects the animation used for
      // closing.
      this.overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Intent intent = this.getIntent();
      // getExtras is used without a null check, so the launching intent must carry an extras
      // bundle.
      Bundle extras = intent.getExtras();
      // Both fields have to be set before createSearchFragment, which copies them into the
      // fragment arguments, and before setupModal, which reads hashtag for the title.
      this.featureId = extras.getString("feature_id");
      this.hashtag = extras.getString("hashtag");
      FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
      this.searchFragment = this.createSearchFragment();
      transaction.replace(R.id.fragment_container, this.searchFragment);
      transaction.commit();
      this.setupModal();
   }

   @Override
   protected void onResume() {
      super.onResume();
      // searchFragment is assigned in onCreate, which runs before onResume.
      this.searchFragment.onHostResume();
   }

   @Override
   protected String getModalTitle() {
      // Without a hashtag the bar has no title.
      return this.hashtag != null ? this.hashtag : "";
   }

   @Override
   public void loadData() {
   }

   @Override
   public void applyTheme() {
   }
}

/*
 * Adds, removes, hides and detaches support-library fragments on a FragmentActivity, choosing the
 * fragment class from a string tag that is also used as its FragmentManager tag. Full-screen
 * content goes through showMainFragment into fixed layout containers, while dialog fragments go
 * through showDetailFragment or showFragment. Each show method first removes any fragment already
 * registered under the same tag, so at most one instance per tag is left. The fields
 * currentFragment, pendingFragment, contentFragment, transaction and fragmentManager are
 * overwritten by each call and only hold the latest call's values.
 */
package com.eldarex.cache;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.eldarex.uicomponents.fragments.AboutUsFragment;
import com.eldarex.uicomponents.fragments.BookmarkDialogFragment;
import com.eldarex.uicomponents.fragments.BookmarkListFragment;
import com.eldarex.uicomponents.fragments.ChangePasswordFragment;
import com.eldarex.uicomponents.fragments.FeedbackFragment;
import com.eldarex.uicomponents.fragments.ForgotPasswordFragment;
import com.eldarex.uicomponents.fragments.HelpFragment;
import com.eldarex.uicomponents.fragments.LoginFragment;
import com.eldarex.uicomponents.fragments.LogoutFragment;
import com.eldarex.uicomponents.fragments.RestoreWinkPurchaseFragment;
import com.eldarex.uicomponents.fragments.SettingsDialogFragment;
import com.eldarex.uicomponents.fragments.ShareDialogFragment;
import com.eldarex.uicomponents.fragments.SubscriptionFragment;
import com.eldarex.uicomponents.fragments.YearSelectorDialogFragment;
import com.eldarex.uicomponents.fragments2.CompleteIssueFragment;
import com.eldarex.uicomponents.fragments2.LatestIssueFragment;
import com.eldarex.uicomponents.fragments2.PdfReaderFragment;
import com.eldarex.uicomponents.fragments2.PurchaseFragment;
import com.eldarex.uicomponents.fragments2.RegistrationFragment;
import com.eldarex.uicomponents.fragments2.ThumbnailFragment;
import com.eldarex.uicomponents.fragments2.WebViewFragment;
import com.eldarex.uicomponents.reader.PreviewFragment;
import com.eldarex.uicomponents.reader.ThumbReaderFragment;

import com.wts.highlightsgeniesmag.R;

public class FragmentNavigator {

	String settingsTag = "settings";
	String gridTag = "grid";
	String dialogTag = "dialog";
	String currentTag = "current";
	String thumbTag = "thumb";
	String bookmarkTag = "bookmark";
	String loginTag ="login";
	String logoutTag ="logout";
	String registrationTag ="registration";
	String helpTag ="help";
	String aboutTag ="about";
	String problemsTag ="problems/feedback";
	String forgotPasswordTag ="ForgotPassword";
	String imageReaderTag ="image_reader";
	String purchaseTag ="purchase";
	String previewTag ="preview";
	String changePasswordTag ="changepassword";

	/**
	 * Set only by the Context constructor; getFragmentByTag reads it, so that method needs an
	 * instance built with an activity.
	 */
	FragmentActivity activity;
	Fragment currentFragment, pendingFragment;
	FragmentTransaction transaction;
	android.support.v4.app.FragmentManager fragmentManager;
	android.support.v4.app.DialogFragment contentFragment;

	public AlertDialog alertDialog;

	/**
	 * The context must be a FragmentActivity, or the cast throws ClassCastException.
	 */
	public FragmentNavigator (Context context) {
		activity = (FragmentActivity)context;
	}

	public FragmentNavigator() {		
	}

	/**
	 * Looks up a fragment by tag in the given context's support FragmentManager and also stores it
	 * in currentFragment; the context must be a FragmentActivity. Returns null when no fragment
	 * carries the tag.
	 */
	public Fragment findFragmentInContext(Context context,String tag) {

		FragmentActivity currentActivity = (FragmentActivity)context;

		currentFragment = null;
		currentFragment = currentActivity.getSupportFragmentManager().findFragmentByTag(tag);
		return currentFragment;

	}

	/**
	 * Casts whatever is registered under the tag to DialogFragment, so the tag must belong to a
	 * dialog fragment or be absent, which gives null.
	 */
	public android.support.v4.app.DialogFragment getFragmentByTag(String tag) {

		android.support.v4.app.DialogFragment fragment = (android.support.v4.app.DialogFragment)activity.getSupportFragmentManager().findFragmentByTag(tag);
		return fragment;
	}

	/**
	 * The dialog is kept in alertDialog because the OK listener dismisses it through that field
	 * rather than through its dialog argument.
	 */
	public void showContextAlert(Context context, String title, String message) 
	{
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);		
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});	
		alertDialog.show();		
	}

	/**
	 * Same dialog as showContextAlert, built from an activity instead of a plain context.
	 */
	public void showActivityAlert(FragmentActivity currentActivity, String title, String message) 
	{
		alertDialog = new AlertDialog.Builder(currentActivity).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);		
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});	
		alertDialog.show();		
	}

	/**
	 * Removes the tagged fragment in its own committed transaction; when nothing carries the tag
	 * the begun transaction is left uncommitted and nothing changes.
	 */
	public void removeFragment(FragmentActivity currentActivity,String tag) {

		currentFragment = currentActivity.getSupportFragmentManager().findFragmentByTag(tag);
		transaction = currentActivity.getSupportFragmentManager().beginTransaction();

		if(currentFragment !=null)
		{
			transaction.remove(currentFragment);
			transaction.commit();
		}
	}

	/**
	 * Hides the tagged fragment without destroying it, so its view and state stay and it can be
	 * shown again later.
	 */
	public void hideFragment(String tag, FragmentActivity currentActivity) 
	{
		transaction = currentActivity.getSupportFragmentManager().beginTransaction();
		fragmentManager = currentActivity.getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();

		Fragment fragment = findFragment(currentActivity,tag);        
		transaction.hide(fragment);
		transaction.commit();
	}

	public void detachFragment(String tag, FragmentActivity currentActivity) 
	{
		transaction = currentActivity.getSupportFragmentManager().beginTransaction();
		fragmentManager = currentActivity.getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();

		Fragment fragment = findFragment(currentActivity,tag);

		// A missing fragment is skipped, but the empty transaction is still committed.
		if (fragment!=null)
			transaction.detach(fragment);
		transaction.commit();
	}

	/**
	 * Same lookup as findFragmentInContext, taking the activity directly.
	 */
	public Fragment findFragment(FragmentActivity currentActivity,String tag) {

		currentFragment = null;
		currentFragment = currentActivity.getSupportFragmentManager().findFragmentByTag(tag);
		return currentFragment;
	}


	/**
	 * Shows one of the bookmark or share dialogs by tag; DialogFragment.show adds it under the tag
	 * and commits the transaction.
	 */
	public void showFragment(FragmentActivity currentActivity,String tag,Bundle args) {

		// Clears a previous instance first, so repeating a tag swaps the dialog instead of
		// stacking a second copy.
		removeFragment(currentActivity,tag);
		contentFragment = null;
		transaction = currentActivity.getSupportFragmentManager().beginTransaction();

		if (tag.equals(AppConstants.ActionKeys.addBookmarkKey)) {
			contentFragment =  new BookmarkDialogFragment();
		}
		else if (tag.equals(AppConstants.ActionKeys.addBookmarkListKey)) {
			contentFragment =  new BookmarkListFragment();
		}
		else if (tag.equals(AppConstants.ActionKeys.shareDialogFragmentKey)) {
			contentFragment =  new ShareDialogFragment();
		}
		if (contentFragment != null)
			contentFragment.show(transaction, tag);

		if (args != null)
			contentFragment.setArguments(args);
	}

	/**
	 * Adds a content fragment into a container picked by the tag: grid to issues_grid, current to
	 * issues_latest, purchase to rl_purchase_full, and thumb, pdf, preview, thumbPreview and
	 * webview all to rl_shelf_full. For example showMainFragment(a, gridKey) removes any old grid
	 * fragment, then adds a new CompleteIssueFragment to issues_grid.
	 */
	public void showMainFragment(FragmentActivity currentActivity,String tag) {

		// Runs as a separate committed transaction before the add below, so the removal and the
		// add are two steps.
		removeFragment(currentActivity,tag);

		pendingFragment = null;
		transaction = currentActivity.getSupportFragmentManager().beginTransaction();
		fragmentManager = currentActivity.getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();

		if (tag.equals(AppConstants.ActionKeys.gridKey)) {
			pendingFragment =  new CompleteIssueFragment();
			transaction.add(R.id.issues_grid, pendingFragment, tag);
		}
		else if (tag.equals(AppConstants.ActionKeys.currentKey)) {
			pendingFragment =  new LatestIssueFragment();
			transaction.add(R.id.issues_latest, pendingFragment, tag);
		}

		else if (tag.equals(AppConstants.ActionKeys.purchaseKey)) {
			pendingFragment =  new PurchaseFragment();
			transaction.add(R.id.rl_purchase_full, pendingFragment, tag);
		}

		else if (tag.equals(AppConstants.ActionKeys.thumbKey)) {
			pendingFragment =  new ThumbnailFragment();
			transaction.add(R.id.rl_shelf_full, pendingFragment, tag);
		}
		else if (tag.equals(AppConstants.ActionKeys.pdfKey)) {
			pendingFragment =  new PdfReaderFragment();
			transaction.add(R.id.rl_shelf_full, pendingFragment, tag);
		}
		else if (tag.equals(AppConstants.ActionKeys.previewKey)) {
			pendingFragment =  new PreviewFragment();
			transaction.add(R.id.rl_shelf_full, pendingFragment, tag);
		}
		else if (tag.equals(AppConstants.ActionKeys.thumbPreviewKey)) {
			pendingFragment =  new ThumbReaderFragment();
			transaction.add(R.id.rl_shelf_full, pendingFragment, tag);
		}
		else if (tag.equals(AppConstants.ActionKeys.webviewKey)) {
			pendingFragment =  new WebViewFragment();
			transaction.add(R.id.rl_shelf_full, pendingFragment, tag);
		}

		// Committed even when the tag matched no branch, in which case only the earlier removal
		// has any effect.
		transaction.commit();
	}

	/**
	 * Shows one account, help, settings, year-selection, subscription or restore dialog chosen by
	 * the tag; each is a DialogFragment shown under that tag.
	 */
	public void showDetailFragment(FragmentActivity currentActivity,String tag) {

		removeFragment(currentActivity,tag);
		contentFragment = null;
		transaction = currentActivity.getSupportFragmentManager().beginTransaction();

		if (tag.equals(AppConstants.ActionKeys.registrationKey)) {
			contentFragment =  new RegistrationFragment();
		}
		else if (tag.equals(AppConstants.ActionKeys.loginKey)) {
			contentFragment =  new LoginFragment();
		}
		else if (tag.equals(AppConstants.ActionKeys.logoutKey)) {
			contentFragment =  new LogoutFragment();
		}
		else if (tag.equals(AppConstants.ActionKeys.helpKey)) {
			contentFragment =  new HelpFragment();
		}
		else if (tag.equals(AppConstants.ActionKeys.aboutKey)) {
			contentFragment =  new AboutUsFragment();
		}
		else if (tag.equals(AppConstants.ActionKeys.feedbackKey)) {
			contentFragment =  new FeedbackFragment();
		}
		else if (tag.equals(AppConstants.ActionKeys.settingsKey)) {
			contentFragment =  new SettingsDialogFragment();
		}
		else if (tag.equals(AppConstants.ActionKeys.forgotPasswordKey)) {
			contentFragment =  new ForgotPasswordFragment();
		}
		else if (tag.equals(AppConstants.ActionKeys.yearSelKey)) {
			contentFragment =  new YearSelectorDialogFragment();
		}

		else if (tag.equals(AppConstants.ActionKeys.subscribeKey)) {
			contentFragment =  new SubscriptionFragment();
		}
		else if (tag.equals(AppConstants.ActionKeys.changePasswordKey)) {
			contentFragment =  new ChangePasswordFragment();
		}
		else if (tag.equals(AppConstants.ActionKeys.restorePurchaseKey)) {
			contentFragment =  new RestoreWinkPurchaseFragment();
		}

		// show commits the transaction itself; for an unknown tag nothing is shown and the
		// transaction is never committed.
		if (contentFragment != null)
			contentFragment.show(transaction, tag);
	}

	/**
	 * True when a fragment is registered under the tag, including one hidden by hideFragment.
	 */
	public boolean hasFragment(String tag,FragmentActivity currentActivity) {

		Fragment currentFragment = findFragment(currentActivity,tag);
		if (currentFragment != null)
			return true;
		else
			return false;
	}
}

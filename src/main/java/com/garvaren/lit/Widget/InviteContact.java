/*
 * Shows a bottom snackbar holding an invite layout for one device contact. showInviteSnackbar
 * builds the snackbar on the first child of the activity's content view, hides the snackbar's own
 * text, padding and background, inflates snackbar_invitecontact into it and binds that layout
 * through ViewHolder. Clicking the invite row sends an invitation to the contact's phone number
 * when it has one, otherwise opens an email share if the email is non-empty, and otherwise does
 * nothing.
 */
package com.garvaren.lit.Widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvaren.lit.Model.DeviceContactModel;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.InvitationHelper;

public class InviteContact {

    public static void showInviteSnackbar(final Activity activity, final DeviceContactModel contact) {
        // The snackbar is attached under the first child of the activity's content frame, so that
        // child must be a ViewGroup.
        ViewGroup parent = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Shown until dismissed, and the default text is left empty.
        LitSnackbarLower snackbarLower = LitSnackbarLower.make(parent, "", Snackbar.LENGTH_INDEFINITE, LitSnackbarLower.SnackbarPosition.BOTTOM, true);

        LitSnackbarLower.SnackbarLayout snackbarView = snackbarLower.getView();
        // Padding, background and stock text are cleared so that only the inflated invite layout
        // shows.
        snackbarView.setPadding(0, 0, 0, 0);
        snackbarView.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        TextView tv = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the parent with attachToRoot false lets the layout's params be read, while the
        // addView below does the actual adding.
        View inviteContactLayout = mInflater.inflate(R.layout.snackbar_invitecontact, parent, false);
        snackbarView.addView(inviteContactLayout);
        snackbarLower.show();

        ViewHolder viewHolder = new ViewHolder(inviteContactLayout);

        viewHolder.mTvName.setText(contact.getDisplayName());
        viewHolder.mLlInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contact.getPhone() != null) {
                    // Phone takes priority, and email is tried only when getPhone returns null.
                    InvitationHelper.sendInvitation(activity, String.valueOf(contact.getPhone().getNationalNumber()));
                } else if (!contact.getEmail().isEmpty()) {
                    inviteByEmail(contact);
                }
            }

            private void inviteByEmail(DeviceContactModel mContact) {
                // The chooser lets the user pick a sending app, and the message body is the
                // share_message_pattern string filled with this app's package name.
                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/html");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mContact.getEmail()});
                sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_message_pattern,
                        activity.getApplicationInfo().packageName));
                activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.invite_friends)));
            }
        });
    }

    static class ViewHolder {
        @BindView(R.id.tvName)
        TextView mTvName;
        @BindView(R.id.tvDescription)
        TextView mTvDescription;
        @BindView(R.id.llInvite)
        LinearLayout mLlInvite;
        @BindView(R.id.linearLayout3)
        LinearLayout mLinearLayout3;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}

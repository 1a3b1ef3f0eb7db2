/*
 * ButterKnife binding for PermissionFragment. The constructor finds the camera icon, the audio
 * icon and the grant button in the inflated view and assigns them to the fragment's fields.
 * findRequiredViewAsType fails when an id is missing or has another type, and its message names
 * the quoted field. unbind clears those fields and drops the target, so a second call throws
 * IllegalStateException.
 */
package com.garvaren.lit.View.Register;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvaren.lit.R;

public class PermissionFragment_ViewBinding<T extends PermissionFragment> implements Unbinder {
  protected T target;

  public PermissionFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mImageViewPermissionCamera = Utils.findRequiredViewAsType(source, R.id.imageview_permission_camera, "field 'mImageViewPermissionCamera'", ImageView.class);
    target.mImageViewPermissionAudio = Utils.findRequiredViewAsType(source, R.id.imageview_permission_audio, "field 'mImageViewPermissionAudio'", ImageView.class);
    target.mButtonPermissionGrant = Utils.findRequiredViewAsType(source, R.id.button_permission_grant, "field 'mButtonPermissionGrant'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImageViewPermissionCamera = null;
    target.mImageViewPermissionAudio = null;
    target.mButtonPermissionGrant = null;

    this.target = null;
  }
}

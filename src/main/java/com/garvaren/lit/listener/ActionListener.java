package com.garvaren.lit.listener;

/**
 * Dialog result callbacks; the With variants carry an extra string.
 */
public interface ActionListener {
    void onConfirm();
    void onConfirmWith(String training);
    void onCancel();
    void onCancelWith(String training);
}

/*
 * Receives which of the popup's two buttons was pressed.
 */
package app.listener;

/**
 * 确认弹窗（SimpleConfirmPopup）按钮回调
 */
public interface BlockActionListener {

    void onConfirm();

    void onCancel();
}

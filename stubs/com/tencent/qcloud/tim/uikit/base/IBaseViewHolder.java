// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): a view holder of the message list.
package com.tencent.qcloud.tim.uikit.base;

public interface IBaseViewHolder {
}

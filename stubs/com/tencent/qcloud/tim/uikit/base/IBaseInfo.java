// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): a displayable item built from an IM message.
package com.tencent.qcloud.tim.uikit.base;

public interface IBaseInfo {
}

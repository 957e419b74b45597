// Stand-in for the Tencent IM SDK (com.tencent.imsdk): several messages forwarded as one merged message.
package com.tencent.imsdk.v2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class V2TIMMergerElem implements Serializable {
    private final String title;
    private final List<String> abstractList;
    private final List<V2TIMMessage> messageList;

    V2TIMMergerElem(String title, List<String> abstractList, List<V2TIMMessage> messageList) {
        this.title = title;
        this.abstractList = abstractList;
        this.messageList = new ArrayList<>(messageList);
    }

    public String getTitle() {
        return title;
    }

    public List<String> getAbstractList() {
        return abstractList;
    }
}

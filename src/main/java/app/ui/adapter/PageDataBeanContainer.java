/*
 * Tracks a paged list: the accumulated items, current page, page size, total count, and a
 * refreshing flag that decides how the next page merges. setRefreshing(true) restores the default
 * page and size, and the next update then replaces all data and clears the flag. Otherwise update
 * appends only the page numbered one after current. Lombok supplies getters, equals, hashCode and
 * toString.
 */
package app.ui.adapter;

import app.util.HardwareLog;

import java.util.ArrayList;
import java.util.List;

@lombok.Getter
@lombok.EqualsAndHashCode
@lombok.ToString
public class PageDataBeanContainer<T> {
    public int defCurrent;
    public int defSize;
    public boolean refreshing;
    public long total;
    public int size;
    public int current;
    public List<T> data = new ArrayList<>();

    public PageDataBeanContainer(int defCurrent, int defSize) {
        this.defCurrent = defCurrent;
        this.defSize = defSize;
        this.current = defCurrent;
        this.size = defSize;
    }

    public boolean hasMore() {
        // A total or size of zero means the count is not known yet, so more pages are assumed.
        if (total == 0 || size == 0)
            return true;
        // For example, total 25 with size 10 gives maxPage 3, so pages 1 and 2 report more. Total
        // 20 gives maxPage 2.
        long maxPage = (total + size - 1) / size;
        return current < maxPage;
    }

    /**
     * Only page and size are restored, and data and total stay as they were.
     */
    public final void reset() {
        current = defCurrent;
        size = defSize;
    }

    public void update(List<T> newData, long total, int current, int size) {
        if (refreshing) {
            replacePage(newData, total, current, size);
        } else {
            appendPage(newData, total, current, size);
        }
    }

    public final void replacePage(List<T> newData, long total, int current, int size) {
        refreshing = false;
        data.clear();
        data.addAll(newData);
        this.total = total;
        this.current = current;
        this.size = size;
    }

    public final void appendPage(List<T> newData, long total, int current, int size) {
        // An out-of-order page, such as page 4 arriving right after page 2, is logged and dropped
        // with no change of state.
        if (current != this.current + 1) {
            HardwareLog.error("分页未按顺序累计加载……");
            return;
        }
        data.addAll(newData);
        this.current = current;
        this.total = total;
        this.size = size;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            reset();
        }
    }
}

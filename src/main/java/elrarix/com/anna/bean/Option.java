/*
 * Name plus selected flag, both readable and writable, so one class serves any single-choice
 * filter list.
 */
package elrarix.com.anna.bean;

/**
 * 筛选选项（排序方式、区县），selected 为界面选中状态
 */
public class Option {
    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

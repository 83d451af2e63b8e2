/*
 * A mutable city entry with its name, pinyin spelling and sort letter. All three are plain
 * settable fields with no checks, and the sort letter is stored as a String rather than a char.
 */
package elrarix.com.anna.bean;

/**
 * 城市，sortLetter 为拼音首字母（城市列表索引用）
 */
public class City {
    private String name;
    private String pinyinName;
    private String sortLetter;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyinName() {
        return pinyinName;
    }

    public void setPinyinName(String pinyinName) {
        this.pinyinName = pinyinName;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }
}

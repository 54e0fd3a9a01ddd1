package book.bean;

/**
 * 推荐书籍
 */
public class Recommend {

    /**
     * One book for the reader. _id is the book id as text, or the file path when isFromSD is true.
     */
    public static class RecommendBooks {
        public String _id;
        public String author;
        public String title;
        public boolean isFromSD;

        public RecommendBooks() {
        }
    }
}

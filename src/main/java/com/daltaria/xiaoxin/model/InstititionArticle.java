/*
 * Serializable wrapper that pairs a flag string with a list of nested Article beans. The
 * constructor creates the list, so getArticles on a newly constructed object returns an empty list
 * rather than null. No setter or add method exists for the list, so callers fill it through the
 * reference getArticles returns. Article is a plain getter/setter bean whose fields all start
 * null, or zero for s_size.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class InstititionArticle implements Serializable {

    /**
     * Starts as an empty string, so string methods called on it before assignment do not throw.
     */
    public String flag = "";

    /**
     * Assigned only in the constructor in this class; afterwards it is reached only through
     * getArticles.
     */
    private ArrayList<Article> Articles;

    /**
     * Creates the empty list up front so callers can add to getArticles() straight away without a
     * null check.
     */
    public InstititionArticle() {
        Articles = new ArrayList<Article>();
    }

    /**
     * Returns the live list, not a copy, so adding or removing through it changes this object.
     */
    public ArrayList<Article> getArticles() {
        return Articles;
    }

    /**
     * This is Serializable, like the outer class, so default Java serialization of an
     * InstititionArticle also covers the articles in its list.
     */
    public static class Article implements Serializable {
        /**
         * abstracts : ceshishuj ceesh ceshishuj
         * pic : /upload/2016/11/21/1479730859595.jpg
         * create_time : 2016-11-21 17:35:41
         * type : 2
         * title : 测试数据
         */

        private String abstracts;
        /**
         * In the sample above this value is a path starting with a slash, not a full address.
         */
        private String pic;
        /**
         * Kept as date-time text in the sample's format; nothing in this bean parses or validates
         * it.
         */
        private String create_time;
        private String url;
        /**
         * Held as a String although the sample value is numeric, so checks on it must be string
         * comparisons such as equals.
         */
        private String type;
        private String title;
        private String likeId; //用于当前文章联系点赞
        private String collectId; //用于当前文章联系收藏
        private String readId;   //用于当前文章已读
        
        private String s_static_path;
        private String s_origin_filename;
        private String platImg;
        private String platId;
        /**
         * The only primitive field of Article, so it reads 0 rather than null when it was never
         * set.
         */
        private int s_size;
        private String s_creator;
        private String s_html;
        private String p_id;
        private String platName;
        
        
        
        public String getCollectId() {
            return collectId;
        }

        public void setCollectId(String collectId) {
            this.collectId = collectId;
        }


		public String getP_id() {
			return p_id;
		}

		public void setP_id(String p_id) {
			this.p_id = p_id;
		}

		public String getPlatName() {
			return platName;
		}

		public void setPlatName(String platname) {
			this.platName = platname;
		}



		public String getS_html() {
			return s_html;
		}

		public void setS_html(String s_html) {
			this.s_html = s_html;
		}


        public String getS_creator() {
			return s_creator;
		}

		public void setS_creator(String s_creator) {
			this.s_creator = s_creator;
		}

		public int getS_size() {
			return s_size;
		}

		public void setS_size(int s_size) {
			this.s_size = s_size;
		}

		public String getPlatId() {
			return platId;
		}

		public void setPlatId(String platId) {
			this.platId = platId;
		}

		public String getPlatImg() {
			return platImg;
		}

		public void setPlatImg(String platImg) {
			this.platImg = platImg;
		}

		public String getS_origin_filename() {
			return s_origin_filename;
		}

		public void setS_origin_filename(String s_origin_filename) {
			this.s_origin_filename = s_origin_filename;
		}

		public String getS_static_path() {
			return s_static_path;
		}

		public void setS_static_path(String s_static_path) {
			this.s_static_path = s_static_path;
		}

		public String getReadId() {
			return readId;
		}

		public void setReadId(String readId) {
			this.readId = readId;
		}

		public String getLikeId() {
            return likeId;
        }

        public void setLikeId(String likeId) {
            this.likeId = likeId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAbstracts() {
            return abstracts;
        }

        public void setAbstracts(String abstracts) {
            this.abstracts = abstracts;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }
    }
}

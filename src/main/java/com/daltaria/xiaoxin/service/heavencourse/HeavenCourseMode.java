/*
 * Models a course response as plain objects: a wrapper holding code, errorMsg and a DataBean. The
 * DataBean carries one ServicesBean (the same type the service list uses), a DeviceBean, a
 * HavenCourseDetail, two access tokens and three int values. Each field is private and reached
 * only through its getter and setter. None of these accessors checks, converts or defaults
 * anything, so a value set by a caller or parser comes back unchanged. Of these classes, only
 * HavenCourseDetail implements Serializable.
 */
package com.daltaria.xiaoxin.service.heavencourse;

import java.io.Serializable;

public class HeavenCourseMode  {

        /**
         * Stays null until setData is called, so readers must check it before reaching into
         * service, device or courseDetail.
         */
        private DataBean data;
        /**
         * Both code and errorMsg are kept as raw text, so a caller checking the code compares
         * strings rather than numbers.
         */
        private String errorMsg;

        private String code;

        /**
         * Returns the stored reference itself, so changes made through it are seen by every holder
         * of this HeavenCourseMode.
         */
        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        /**
         * Declared static, so an instance needs no enclosing HeavenCourseMode and can be built on
         * its own, as a parser filling nested objects does.
         */
        public static class DataBean {


            /**
             * Uses the same ServicesBean type that the service list screen parses, so a field
             * added there for one screen also appears in this payload.
             */
            private HeavenCourseService.ServicesBean service;
            private DeviceBean device; /*摄像头信息*/
            private HavenCourseDetail courseDetail;  /* 课程信息*/
            private String accessTokenDaHua; /*大华 key*/
            private String accessTokenHaiKang; /*海康 key*/
            /**
             * These three are primitive ints: a value that is never set reads as 0, which cannot
             * be told apart from a real 0.
             */
            private int status;
            /**
             * remainTime is an int here but a String in ServicesBean, so a value moved between the
             * two needs converting.
             */
            private int remainTime;
            private int remind;

            /**
             * Returns the shared ServicesBean reference, whose fields are public and can be
             * changed directly by any holder.
             */
            public HeavenCourseService.ServicesBean getService() {
                return service;
            }

            public void setService(HeavenCourseService.ServicesBean service) {
                this.service = service;
            }


            public int getRemind() {
                return remind;
            }

            public void setRemind(int remind) {
                this.remind = remind;
            }


            public int getRemainTime() {
                return remainTime;
            }

            public void setRemainTime(int remainTime) {
                this.remainTime = remainTime;
            }


            public String getAccessTokenHaiKang() {
                return accessTokenHaiKang;
            }

            public void setAccessTokenHaiKang(String accessTokenHaiKang) {
                this.accessTokenHaiKang = accessTokenHaiKang;
            }



            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            /**
             * The two token accessors are independent; either token can be null while the other is
             * set.
             */
            public String getAccessTokenDaHua() {
                return accessTokenDaHua;
            }

            public void setAccessTokenDaHua(String accessTokenDaHua) {
                this.accessTokenDaHua = accessTokenDaHua;
            }

            public DeviceBean getDevice() {
                return device;
            }

            public void setDevice(DeviceBean device) {
                this.device = device;
            }

            public HavenCourseDetail getCourseDetail() {
                return courseDetail;
            }

            public void setCourseDetail(HavenCourseDetail courseDetail) {
                this.courseDetail = courseDetail;
            }

            /**
             * Implementing Serializable lets an instance travel as an Intent extra or Bundle value
             * through putExtra(String, Serializable). No serialVersionUID is declared, so the JVM
             * computes one from the class shape. Adding, removing or retyping a field therefore
             * changes that id, and copies serialized before the change fail to read back.
             */
            public static class HavenCourseDetail  implements Serializable{

                /**
                 * All 25 fields are Strings, s_create_time, s_courseware_size and s_watch_times
                 * included, so any ordering or arithmetic on them needs parsing by the caller.
                 */
                private String p_id;
                private String f_creator_id;
                private String f_device_id;
                private String f_school_id;
                private String s_angle_view;
                private String s_courseware;
                private String s_courseware_name;
                private String s_create_time;
                private String s_creator_name;
                private String s_end_time;
                private String s_courseware_size;
                private String s_expect_end_time;
                private String s_highlights;
                private String s_picture;
                private String s_reason;
                private String s_school_name;
                private String s_start_time;
                private String s_status;
                private String s_suit_people;
                private String s_tags;
                private String s_teacher_introduction;
                private String s_teacher_name;
                private String s_teacher_picture;
                private String s_title;
                private String s_watch_times;


                /**
                 * Accessor names keep the field's underscores (getS_title for s_title), and
                 * JavaBeans introspection resolves them to property names such as s_title.
                 */
                public String getS_courseware_size() {
                    return s_courseware_size;
                }

                public void setS_courseware_size(String s_courseware_size) {
                    this.s_courseware_size = s_courseware_size;
                }

                public String getF_creator_id() {
                    return f_creator_id;
                }

                public void setF_creator_id(String f_creator_id) {
                    this.f_creator_id = f_creator_id;
                }

                public String getF_device_id() {
                    return f_device_id;
                }

                public void setF_device_id(String f_device_id) {
                    this.f_device_id = f_device_id;
                }

                public String getF_school_id() {
                    return f_school_id;
                }

                public void setF_school_id(String f_school_id) {
                    this.f_school_id = f_school_id;
                }

                /**
                 * p_id here and p_id in DeviceBean are separate fields, and setting one never
                 * touches the other.
                 */
                public String getP_id() {
                    return p_id;
                }

                public void setP_id(String p_id) {
                    this.p_id = p_id;
                }

                public String getS_angle_view() {
                    return s_angle_view;
                }

                public void setS_angle_view(String s_angle_view) {
                    this.s_angle_view = s_angle_view;
                }

                public String getS_courseware() {
                    return s_courseware;
                }

                public void setS_courseware(String s_courseware) {
                    this.s_courseware = s_courseware;
                }

                public String getS_courseware_name() {
                    return s_courseware_name;
                }

                public void setS_courseware_name(String s_courseware_name) {
                    this.s_courseware_name = s_courseware_name;
                }

                public String getS_create_time() {
                    return s_create_time;
                }

                public void setS_create_time(String s_create_time) {
                    this.s_create_time = s_create_time;
                }

                public String getS_creator_name() {
                    return s_creator_name;
                }

                public void setS_creator_name(String s_creator_name) {
                    this.s_creator_name = s_creator_name;
                }

                public String getS_end_time() {
                    return s_end_time;
                }

                public void setS_end_time(String s_end_time) {
                    this.s_end_time = s_end_time;
                }

                public String getS_expect_end_time() {
                    return s_expect_end_time;
                }

                public void setS_expect_end_time(String s_expect_end_time) {
                    this.s_expect_end_time = s_expect_end_time;
                }

                public String getS_highlights() {
                    return s_highlights;
                }

                public void setS_highlights(String s_highlights) {
                    this.s_highlights = s_highlights;
                }

                public String getS_picture() {
                    return s_picture;
                }

                public void setS_picture(String s_picture) {
                    this.s_picture = s_picture;
                }

                public String getS_reason() {
                    return s_reason;
                }

                public void setS_reason(String s_reason) {
                    this.s_reason = s_reason;
                }

                public String getS_school_name() {
                    return s_school_name;
                }

                public void setS_school_name(String s_school_name) {
                    this.s_school_name = s_school_name;
                }

                /**
                 * s_start_time, s_end_time and s_expect_end_time are stored as given, and nothing
                 * here checks that they are in order or well formed.
                 */
                public String getS_start_time() {
                    return s_start_time;
                }

                public void setS_start_time(String s_start_time) {
                    this.s_start_time = s_start_time;
                }

                public String getS_status() {
                    return s_status;
                }

                public void setS_status(String s_status) {
                    this.s_status = s_status;
                }

                public String getS_suit_people() {
                    return s_suit_people;
                }

                public void setS_suit_people(String s_suit_people) {
                    this.s_suit_people = s_suit_people;
                }

                public String getS_tags() {
                    return s_tags;
                }

                public void setS_tags(String s_tags) {
                    this.s_tags = s_tags;
                }

                public String getS_teacher_introduction() {
                    return s_teacher_introduction;
                }

                public void setS_teacher_introduction(String s_teacher_introduction) {
                    this.s_teacher_introduction = s_teacher_introduction;
                }

                public String getS_teacher_name() {
                    return s_teacher_name;
                }

                public void setS_teacher_name(String s_teacher_name) {
                    this.s_teacher_name = s_teacher_name;
                }

                public String getS_teacher_picture() {
                    return s_teacher_picture;
                }

                public void setS_teacher_picture(String s_teacher_picture) {
                    this.s_teacher_picture = s_teacher_picture;
                }

                public String getS_title() {
                    return s_title;
                }

                public void setS_title(String s_title) {
                    this.s_title = s_title;
                }

                public String getS_watch_times() {
                    return s_watch_times;
                }

                public void setS_watch_times(String s_watch_times) {
                    this.s_watch_times = s_watch_times;
                }
            }

            /**
             * Unlike HavenCourseDetail, this class does not implement Serializable. It cannot be
             * put in an Intent as a Serializable extra, and Java serialization of an object graph
             * holding it fails with NotSerializableException.
             */
            public static class DeviceBean {

                /**
                 * All 18 fields are Strings, is_delete, s_open and s_flag included, so callers
                 * compare their text directly.
                 */
                private String s_class_id;
                private String s_nvr_number;
                private String p_id;
                private String s_video_number;
                private String is_delete;
                private String s_charge;
                /**
                 * s_angle_view and s_create_time share names with fields in HavenCourseDetail but
                 * hold independent values.
                 */
                private String s_angle_view;
                private String s_area;
                private String s_nvr_code;
                private String s_video_code;
                private String s_product_number;
                private String s_flag;
                private String s_manu_factory;
                private String s_channel_number;
                private String s_area_name;
                private String s_open;
                private String s_school_id;
                private String s_create_time;

                public String getS_class_id() {
                    return s_class_id;
                }

                public void setS_class_id(String s_class_id) {
                    this.s_class_id = s_class_id;
                }

                public String getS_nvr_number() {
                    return s_nvr_number;
                }

                public void setS_nvr_number(String s_nvr_number) {
                    this.s_nvr_number = s_nvr_number;
                }

                public String getP_id() {
                    return p_id;
                }

                public void setP_id(String p_id) {
                    this.p_id = p_id;
                }

                public String getS_video_number() {
                    return s_video_number;
                }

                public void setS_video_number(String s_video_number) {
                    this.s_video_number = s_video_number;
                }

                /**
                 * The Is_delete accessors break the S_ prefix pattern because the field has no s_
                 * prefix, so its bean property name is is_delete.
                 */
                public String getIs_delete() {
                    return is_delete;
                }

                public void setIs_delete(String is_delete) {
                    this.is_delete = is_delete;
                }

                public String getS_charge() {
                    return s_charge;
                }

                public void setS_charge(String s_charge) {
                    this.s_charge = s_charge;
                }

                public String getS_angle_view() {
                    return s_angle_view;
                }

                public void setS_angle_view(String s_angle_view) {
                    this.s_angle_view = s_angle_view;
                }

                public String getS_area() {
                    return s_area;
                }

                public void setS_area(String s_area) {
                    this.s_area = s_area;
                }

                public String getS_nvr_code() {
                    return s_nvr_code;
                }

                public void setS_nvr_code(String s_nvr_code) {
                    this.s_nvr_code = s_nvr_code;
                }

                public String getS_video_code() {
                    return s_video_code;
                }

                public void setS_video_code(String s_video_code) {
                    this.s_video_code = s_video_code;
                }

                public String getS_product_number() {
                    return s_product_number;
                }

                public void setS_product_number(String s_product_number) {
                    this.s_product_number = s_product_number;
                }

                public String getS_flag() {
                    return s_flag;
                }

                public void setS_flag(String s_flag) {
                    this.s_flag = s_flag;
                }

                public String getS_manu_factory() {
                    return s_manu_factory;
                }

                public void setS_manu_factory(String s_manu_factory) {
                    this.s_manu_factory = s_manu_factory;
                }

                public String getS_channel_number() {
                    return s_channel_number;
                }

                public void setS_channel_number(String s_channel_number) {
                    this.s_channel_number = s_channel_number;
                }

                public String getS_area_name() {
                    return s_area_name;
                }

                public void setS_area_name(String s_area_name) {
                    this.s_area_name = s_area_name;
                }

                public String getS_open() {
                    return s_open;
                }

                public void setS_open(String s_open) {
                    this.s_open = s_open;
                }

                public String getS_school_id() {
                    return s_school_id;
                }

                public void setS_school_id(String s_school_id) {
                    this.s_school_id = s_school_id;
                }

                public String getS_create_time() {
                    return s_create_time;
                }

                public void setS_create_time(String s_create_time) {
                    this.s_create_time = s_create_time;
                }
            }
        }
}

package com.daltaria.xiaoxin.model;

public class ProductOrder {

    /**
     * s_count : 商品数量
     * s_price : 商品价格（分）
     * s_max_price : 会员价
     * s_status : 0（1待发货，2已发货，3已收货，4交易完成，5交易关闭，6全部）
     * s_user_addr : 地址
     * s_user_access_name : 收货人名字
     * s_user_access_phone : 收货人电话
     * s_express_no : 物流单号
     * s_desc : 规格
     * s_businessmen_note : 商家留言
     * s_buyers_note : 买家留言
     * f_account_money 消费金额
     */

    public String p_id;
    public String s_order_no;
    public String s_product_name;
    public String s_product_pic;
    public int s_count;
    /**
     * Prices are in fen, so 1999 means 19.99 yuan. Divide by 100 only when displaying.
     */
    public int s_price;
    public int s_max_price;
    public String s_send_time;
    /**
     * Codes: 1 awaiting shipment, 2 shipped, 3 received, 4 completed, 5 closed, and 6 as a filter
     * meaning all. A default of 0 matches none of these.
     */
    public int s_status;
    public String s_user_addr;
    public String s_user_access_name;
    public String s_user_access_phone;
    public String s_express_no;
    public String f_product_id;
    public String f_user_id;
    public String s_create_time;
    public String s_desc;
    public String s_businessmen_note;
    public String s_buyers_note;
    public String f_xiaoxincode;
    public int f_account_money;
}

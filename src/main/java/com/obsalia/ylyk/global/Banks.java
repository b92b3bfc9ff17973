package com.obsalia.ylyk.global;

/* 银行列表的元素（BuyCardActivity 只声明了这一类型的列表） */
public class Banks {
}

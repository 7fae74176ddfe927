package com.fenneLin.entity;

public class BookCircleItem {
}

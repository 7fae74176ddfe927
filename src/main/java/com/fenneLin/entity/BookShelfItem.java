package com.fenneLin.entity;

public class BookShelfItem {
}

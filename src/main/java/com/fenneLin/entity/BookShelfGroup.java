package com.fenneLin.entity;

public class BookShelfGroup {
}

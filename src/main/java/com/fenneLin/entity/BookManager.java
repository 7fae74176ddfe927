package com.fenneLin.entity;

public class BookManager {
}

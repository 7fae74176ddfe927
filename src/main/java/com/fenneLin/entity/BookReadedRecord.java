package com.fenneLin.entity;

public class BookReadedRecord {
}

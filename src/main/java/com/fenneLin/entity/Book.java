package com.fenneLin.entity;

public class Book {
}

package com.fenneLin.reader.data;

public class BookRemark {
}

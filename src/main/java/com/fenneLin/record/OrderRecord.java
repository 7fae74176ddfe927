package com.fenneLin.record;

public class OrderRecord {
}

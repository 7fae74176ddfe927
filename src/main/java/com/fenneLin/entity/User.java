package com.fenneLin.entity;

public class User {
}

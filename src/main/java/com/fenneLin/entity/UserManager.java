package com.fenneLin.entity;

public class UserManager {
}

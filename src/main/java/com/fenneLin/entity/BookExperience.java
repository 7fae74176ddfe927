package com.fenneLin.entity;

public class BookExperience {
}

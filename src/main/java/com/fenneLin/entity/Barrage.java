package com.fenneLin.entity;

public class Barrage {
}

package com.fenneLin.m;

public class TaskItem {
}

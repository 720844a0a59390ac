package com.quadevan.libary.base.activity;

/**
 * 承载Fragment的Activity基类（AppCompatActivity即FragmentActivity），
 * 钩子、loading、跳转与状态栏方法与BaseActivity相同
 */
public abstract class BaseFragmentActivity extends BaseActivity {
}
